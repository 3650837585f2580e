/*
 * Shows the invite text with one checkbox for not showing the invitation again, and tracks whether
 * that box was changed. Back and Invite both save the choice to Settings, but only when it
 * changed. Back returns to the previous screen, and Invite replaces this screen with
 * InviteAcceptForm.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;

public final class InviteForm extends Form implements CommandListener,
		ItemStateListener {
	private static final Command backCommand = new Command("返回", Command.BACK, 1);
	private static final Command inviteCommand = new Command("邀请", Command.ITEM, 2);
	private ChoiceGroup optionGroup;
	private boolean dontShowAgain;
	private boolean changed;

	public InviteForm(boolean dontShowAgain) {
		super("邀请");
		this.dontShowAgain = dontShowAgain;
		changed = false;

		// 邀请文本
		StringItem inviteText = new StringItem(null, Settings.getInviteText());
		inviteText.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		Font inviteItemFont = inviteText.getFont();
		inviteText.setFont(Font.getFont(inviteItemFont.getFace(), inviteItemFont
				.getStyle(), Font.SIZE_MEDIUM));

		// 再不显示
		optionGroup = new ChoiceGroup(null, Choice.MULTIPLE, new String[]{"以后不再显示邀请提示"}, null);
		optionGroup.setLayout(Item.LAYOUT_CENTER);
		optionGroup.setFitPolicy(Choice.TEXT_WRAP_ON);
		// The checkbox starts from the value passed in by the caller.
		optionGroup.setSelectedFlags(new boolean[]{dontShowAgain});

		// 改变字体
		int numElements = optionGroup.size();
		for (int i = 0; i < numElements; i++) {
			Font optionFont = Font.getDefaultFont();
			optionGroup.setFont(i, Font.getFont(optionFont.getFace(), optionFont
					.getStyle(), Font.SIZE_MEDIUM));
		}

		append(new Spacer(this.getWidth(), 10));
		append(inviteText);
		append(optionGroup);

		addCommand(backCommand);
		addCommand(inviteCommand);
		setCommandListener(this);
		setItemStateListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			if (changed) {
				Settings.setInviteDismissed(dontShowAgain);
			}

			ScreenNavigator.goBack();
		} else if (command == inviteCommand) {
			// 如果“以后不在显示”被设置，则需要保存设置
			if (changed) {
				Settings.setInviteDismissed(dontShowAgain);
			}

			// 直接转向邀请屏幕

			InviteAcceptForm inviteAcceptForm = new InviteAcceptForm();
			ScreenNavigator.replaceTop(inviteAcceptForm);
		}

	}

	public final void itemStateChanged(Item item) {
		// A one-element array, because the group holds a single option.
		boolean[] choiceFlags = new boolean[1];
		optionGroup.getSelectedFlags(choiceFlags);

		boolean newValue = choiceFlags[0];

		// The comparison is against the last seen value, not the constructor's, so toggling on
		// then off still leaves changed true and saves the original value again.
		if (newValue != dontShowAgain) {
			changed = true;
		} else {
			changed = false;
		}

		dontShowAgain = newValue;
	}
}
