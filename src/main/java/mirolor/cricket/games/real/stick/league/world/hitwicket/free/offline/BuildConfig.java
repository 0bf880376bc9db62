package mirolor.cricket.games.real.stick.league.world.hitwicket.free.offline;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "mirolor.cricket.games.real.stick.league.world.hitwicket.free.offline";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 172;
  public static final String VERSION_NAME = "1.0.52";
}
