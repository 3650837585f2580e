package unnamed;

final class PathPickThread
  extends Thread
{
  private final SoundSettingsForm settingsForm;
  
  PathPickThread(SoundSettingsForm paramSoundSettingsForm)
  {
    settingsForm = paramSoundSettingsForm;
  }
  
  public final void run()
  {
    String str1 = Settings.getSoundPath();
    String str2 = str1;
    String str3;
    // with no tone chosen yet, start browsing in the device's tones folder
    if (str1.length() == 0) {
      if ((str3 = System.getProperty("fileconn.dir.tones")) != null) {
        str2 = str3;
      }
    }
    if ((str3 = ScreenNavigator.chooseFile(str2, SoundPlayer.getSupportedFormats())) != null) {
      // Saved only when a different file is chosen; a cancelled choice (null) keeps the old
      // setting.
      if (!str1.equals(str3))
      {
        Settings.setSoundPath(str3);
        Settings.save();
        SoundSettingsForm.getSoundName(settingsForm).setText(SoundSettingsForm.formatSoundName(settingsForm, str3));
      }
    }
    // Runs on every path, so the busy state is always released.
    SoundSettingsForm.clearBusy(settingsForm, false);
  }
}
