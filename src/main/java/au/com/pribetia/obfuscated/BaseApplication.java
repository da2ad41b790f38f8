/*
 * Application base class that sets up file logging and crash reporting when its context is
 * attached. On creation it logs the package version, clears the permanent-menu-key setting and
 * counts started activities. Android calls attachBaseContext before onCreate, so logging is ready
 * before anything else here writes to it. The Connection and EventRouter are each built on first
 * request and then reused; both getters lock the application object, so concurrent first calls
 * still produce a single instance.
 */
package au.com.pribetia.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewConfiguration;

import java.io.File;
import java.lang.reflect.Field;

import org.acra.ACRA;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.DefaultRepositorySelector;

/**
 * Base class for application specific implementations of the {@link android.app.Application} class. Provides (shared) application-wide initialization and methods for
 * accessing top-level components.
 */
public abstract class BaseApplication extends Application {

  public EventRouter eventRouter;

  public static final String LOG_TAG = LogTags.forClass(BaseApplication.class, LogMessageBuilder.newBuilder("WT."));
  public Connection connection;

  /**
   * Activities started but not yet stopped: it rises in onActivityStarted and falls in
   * onActivityStopped, so it is zero when no activity is between those two callbacks.
   */
  public int startedActivityCount = 0;

  /**
   * {@inheritDoc}
   */
  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);

    Log.d(LOG_TAG, "#attachBaseContext - Starting");

    AppLog.enabled = true;

    // getFilesDir needs the attached base context, so this must follow super.attachBaseContext;
    // the log ends up at <files dir>/logs/application.log.
    File filesDir = getFilesDir();
    File logFolder = new File(filesDir, "logs");
    Log.i(AppLog.TAG, "LogFolder : " + logFolder);
    File logFile = new File(logFolder, "application.log");
    Log.i(AppLog.TAG, "logFile : " + logFile);

    final AppRootLogger appRootLogger = new AppRootLogger(Level.DEBUG, ServerTimeLoggerFactory.INSTANCE.timeOffset);
    // Installs a logger repository rooted at an AppRootLogger set to DEBUG and given the server
    // time offset; AppLog.GUARD is the guard object that any later change of selector must
    // present.
    LogManager.setRepositorySelector(new DefaultRepositorySelector(new AppLoggerRepository(appRootLogger)), AppLog.GUARD);

    RollingFileAppender fileAppender = new RollingFileAppender();
    fileAppender.setName("FileLogger");
    fileAppender.setFile(logFile.getAbsolutePath());
    fileAppender.setLayout(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss.SSS}:%-5p:[%c]:%t %m %n"));
    fileAppender.setThreshold(Level.DEBUG);
    // Once the file passes about 1,000,000 bytes it rolls over and keeps up to 10 backups, so
    // roughly 11 MB of log is kept at most.
    fileAppender.setMaximumFileSize(1000000);
    fileAppender.setMaxBackupIndex(10);
    fileAppender.setAppend(true);
    fileAppender.setImmediateFlush(true);
    // The setters above take effect only when activateOptions opens the file, so this call must
    // come after them and before the appender is added to the root logger.
    fileAppender.activateOptions();

    final Logger rootLogger = Logger.getRootLogger();

    Log.d(AppLog.TAG, "rootLogger : " + rootLogger);

    rootLogger.setLevel(Level.DEBUG);

    rootLogger.addAppender(fileAppender);

    AppLog.info(AppLog.TAG, "#init - finished");

    AppLog.debug(LOG_TAG, "#onCreate - ACRA - start");

    // ACRA starts only after the file logger is attached, so its setup is recorded in the log
    // file.
    ACRA.init(this);

    AppLog.debug(LOG_TAG, "#onCreate - ACRA - initialised");
  }

  /**
   * Get an instance of the Connection for this application. One instance is shared by all callers.
   *
   * @return a unique instance of the Connection
   */
  public final synchronized Connection getConnection() {
    if (connection == null) {
      AppLog.debug(LOG_TAG, "Creating MessageSender for " + this);
      connection = new Connection(this);
    }
    return connection;
  }

  /**
   * Gets the lazily created {@link EventRouter} for this application.
   *
   * @return instance of {@link EventRouter}
   */
  public final synchronized EventRouter getEventRouter() {
    if (eventRouter == null) {
      eventRouter = new EventRouter(this);
    }
    return eventRouter;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void onCreate() {
    super.onCreate();

    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      AppLog.info(LOG_TAG, " Starting " + packageInfo.packageName + " version " + packageInfo.versionName);
    } catch (PackageManager.NameNotFoundException e) {
      AppLog.info(LOG_TAG, LogMessageBuilder.newBuilder(" Starting ").append(this.getPackageName()).append(" version (unknown)").toString());
    }

    // In ACRA's crash-sending process only the version line is logged; the menu-key change and
    // activity counting are skipped.
    if (ACRA.isACRASenderServiceProcess()) {
      return;
    }
    // Reflectively clear ViewConfiguration's permanent menu key flag
    try {
      ViewConfiguration config = ViewConfiguration.get(this);
      // Sets the shared ViewConfiguration's sHasPermanentMenuKey field to false; any failure, such
      // as the field not existing, is ignored and startup continues.
      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
      if (menuKeyField != null) {
        menuKeyField.setAccessible(true);
        menuKeyField.setBoolean(config, false);
      }
    } catch (Exception ex) {
      // Ignore
    }

    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
        AppLog.debug(LOG_TAG, "Activity started : " + activity);
        startedActivityCount++;
      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {
        AppLog.debug(LOG_TAG, "Activity stopped : " + activity);
        startedActivityCount--;
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });
  }
}
