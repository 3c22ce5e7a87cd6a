package settings;

/** ConfigDatabase.initDatabase only constructs it; the defaults themselves are written there. */
public class SettingsDefaults {
}
