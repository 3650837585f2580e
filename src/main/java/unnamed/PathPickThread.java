/*
 * Lets the user pick a sound file, starting from the saved path, then saves and shows a newly
 * chosen path. It always calls clearBusy with false at the end, even when the chooser is
 * cancelled.
 */
package unnamed;

final class PathPickThread
  extends Thread
{
  private final SoundSettingsForm settingsForm;
  
  PathPickThread(SoundSettingsForm form)
  {
    settingsForm = form;
  }
  
  public final void run()
  {
    String soundPath = Settings.getSoundPath();
    String startPath = soundPath;
    String path;
    // with no tone chosen yet, start browsing in the device's tones folder
    if (soundPath.length() == 0) {
      if ((path = System.getProperty("fileconn.dir.tones")) != null) {
        startPath = path;
      }
    }
    if ((path = ScreenNavigator.chooseFile(startPath, SoundPlayer.getSupportedFormats())) != null) {
      // Choosing the same path again skips saving and relabelling.
      if (!soundPath.equals(path))
      {
        Settings.setSoundPath(path);
        Settings.save();
        SoundSettingsForm.getSoundName(settingsForm).setText(SoundSettingsForm.formatSoundName(settingsForm, path));
      }
    }
    SoundSettingsForm.clearBusy(settingsForm, false);
  }
}
