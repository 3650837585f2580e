/*
 * Edits the alerts for incoming messages. Two popup choices write the sound and vibrate flags into
 * Settings as soon as they change, without calling save, and a hyperlink item shows the sound file
 * name while sound is on. Activating the link sets busy and starts PathPickThread with this form.
 * While busy, test, default sound and further picks are ignored, until clearBusy resets the flag.
 * Default sound clears the stored path, saves, and resets the player's content type.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

public final class SoundSettingsForm extends Form implements
		CommandListener, ItemCommandListener, ItemStateListener {

	private static final Command backCmd = new Command("返回", Command.BACK, 1);

	private static final Command testCmd = new Command("试听", Command.SCREEN, 2);

	private static final Command selectCmd = new Command("选择", Command.ITEM, 1);

	private static final Command defaultSoundCmd = new Command("标准铃声", Command.SCREEN, 3);

	private ChoiceGroup soundChoice;

	private ChoiceGroup vibrateChoice;

	private StringItem soundName;

	/**
	 * Guards against starting a second pick, or changing the sound, while a pick is running.
	 */
	private boolean busy;

	public SoundSettingsForm() {
		super("来短信提示音");
		String[] soundOptions = new String[] { "关闭提示音", "打开提示音" };
		String[] vibrateOptions;
		vibrateOptions = new String[] { "关闭振动", "打开振动" };
		this.soundChoice = new PopupChoice("来短信提示音", Choice.POPUP, soundOptions,
				new Image[] { null, null });
		this.vibrateChoice = new PopupChoice("振动提示", Choice.POPUP, vibrateOptions,
				new Image[] { null, null });
		// notifyStateChanged in PopupChoice has no effect here, because the choices are not yet
		// appended to the form.
		if (Settings.isSoundEnabled()) {
			this.soundChoice.setSelectedIndex(1, true);
		} else {
			this.soundChoice.setSelectedIndex(0, true);
		}

		if (Settings.isVibrateEnabled()) {
			this.vibrateChoice.setSelectedIndex(1, true);
		} else {
			this.vibrateChoice.setSelectedIndex(0, true);
		}

		String soundPath = Settings.getSoundPath();
		// The text stays empty while sound is off.
		this.soundName = new StringItem(null, "", Item.HYPERLINK);
		if (Settings.isSoundEnabled()) {
			this.soundName.setText(toFileName(soundPath));
		}

		// Making selectCmd the default command lets activating the link start the pick.
		this.soundName.setDefaultCommand(selectCmd);
		this.soundName.setItemCommandListener(this);
		this.append(this.vibrateChoice);
		this.append(this.soundChoice);
		this.append(this.soundName);
		this.addCommand(backCmd);
		this.addCommand(testCmd);
		this.addCommand(defaultSoundCmd);
		this.setCommandListener(this);
		this.setItemStateListener(this);
	}

	private static String toFileName(String path) {
		System.out.println(path);
		if (path == null || path.length() == 0) {
			return "iUUSound.mid";
		}

		int lastSlash;
		if ((lastSlash = path.lastIndexOf('/')) >= 0) {
			if (lastSlash == path.length() - 1) {
				return "iUUSound.mid";
			}

			return path.substring(lastSlash + 1);
		}

		return path;
	}

	public final void commandAction(Command command,
			Displayable displayable) {
		if (command == backCmd) {
			ScreenNavigator.goBack();
		} else if (command == testCmd) {
			if (this.busy) {
				return;
			}

			ConnectionManager.getInstance().notifyUser(false);
		} else if (command == defaultSoundCmd) {
			if (this.busy) {
				return;
			}

			// An empty path stands for the built-in sound, which toFileName shows as
			// "iUUSound.mid".
			Settings.setSoundPath("");
			Settings.save();
			SoundPlayer.resetContentType();
			this.soundName.setText(toFileName(""));
		}

	}

	public final void commandAction(Command command, Item item) {
		if (command == selectCmd && !this.busy) {
			this.busy = true;
			new PathPickThread(this).start();
		}

	}

	public final void itemStateChanged(Item item) {
		// Index 1 means on. Turning sound on shows the stored file name, and turning it off blanks
		// the link.
		if (item == this.soundChoice) {
			boolean selected;
			Settings.setSoundEnabled(selected = this.soundChoice
					.getSelectedIndex() == 1);
			if (selected) {
				String fileName = toFileName(Settings.getSoundPath());
				this.soundName.setText(fileName);
				return;
			}

			this.soundName.setText("");
		} else if (item == this.vibrateChoice) {
			Settings.setVibrateEnabled(this.vibrateChoice
					.getSelectedIndex() == 1);
		}

	}

	/**
	 * A POPUP choice group that tells the form of each pick: MicroEmulator's pick list tells it of the item
	 * focused before the list showed, which the form has by then dropped, so no pick reached the settings.
	 */
	private static final class PopupChoice extends ChoiceGroup {
		PopupChoice(String label, int type, String[] options, Image[] images) {
			super(label, type, options, images);
		}

		public void setSelectedIndex(int index, boolean selected) {
			super.setSelectedIndex(index, selected);
			notifyStateChanged();
		}
	}

	/**
	 * The form argument is ignored; the result equals toFileName.
	 */
	static String formatSoundName(SoundSettingsForm form, String soundPath) {
		return toFileName(soundPath);
	}

	static StringItem getSoundName(SoundSettingsForm form) {
		return form.soundName;
	}

	/**
	 * Ignores both the form state and the argument: it always stores false and returns false.
	 */
	static boolean clearBusy(SoundSettingsForm form, boolean busy) {
		form.busy = false;
		return false;
	}
}
