package com.intel.core.example;

import com.intel.commons.ExtensionRegistry;
import com.intel.commons.Settings;
import com.intel.core.platform.PlatformConfiguration;
import com.intel.core.project.AbstractProjectTypeFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * The example manager is the central access point to all examples of the IDE. It maintains the different plug-ins and
 * queries them.
 * 
 * The manager is a singleton.
 * 
 */
public class ExampleManager {

  private static final String EXAMPLE_UPDATE_DELAY_KEY = "CORE_EXAMPLE_UPDATE_DELAY";
  /**
   * The default is 1 * 60 * 1000 = 60000 ms, one minute. It is read once at class load, and the
   * setting is in milliseconds.
   */
  private static final long SCHEDULE_DELAY = Settings.getInstance().getLong(EXAMPLE_UPDATE_DELAY_KEY, 1 * 60 * 1000);

  /**
   * The extension ID is used to register all example provider. A provider is an IExampleProvider class.
   * 
   */
  public static final String EXTENSION_ID = "com.intel.core.exampleProvider";

  private final static Logger logger = LogManager.getLogger("com.intel.core");
  private static ExampleManager instance = null;

  // The contributed providers
  private final List<IExampleProvider> providers;
  private final List<IExampleUpdateListener> listeners;
  private final Object updateTimerLocker = new Object();
  private Timer updateTimer = null;
  private TimerTask updateTimerTask = null;

  /**
   * Creation is lazy under the class lock. The constructor starts only an asynchronous refresh, so
   * the first call returns before the examples are loaded.
   */
  public static synchronized ExampleManager getInstance() {
    if (instance == null) {
      instance = new ExampleManager();
    }

    return instance;
  }

  /**
   * The constructor creates the example manager.
   * 
   */
  private ExampleManager() {
    providers = new ArrayList<IExampleProvider>();
    // Copy-on-write: listeners may be added or removed on any thread while a refresh notifies.
    listeners = new CopyOnWriteArrayList<IExampleUpdateListener>();

    registerExampleProviders();
    asyncRefresh();
  }

  /**
   * The method notifies all examples update listeners.
   */
  private void notifyUpdateListeners() {
    // Notification runs on the job or timer thread, not the SWT UI thread, so listeners that touch
    // widgets must switch threads themselves.
    for (IExampleUpdateListener listener : listeners) {
      try {
        listener.exampleListUpdated();
      }
      catch (Exception e) {
        // An exception from one listener is logged, and the remaining listeners are still
        // notified.
        logger.error("Error while notifing update listener. Message: " + e.getMessage());
      }
    }
  }

  /**
   * The method adds a listener to get examples refresh information.
   * 
   * @param listener the listener
   */
  public void addUpdateListener(IExampleUpdateListener listener) {
    if (listener == null) {
      logger.warn("Could not register update listener. Listener is null.");
      return;
    }
    listeners.add(listener);
  }

  /**
   * The method removes a listener from the register.
   * 
   * @param listener the listener
   */
  public void removeUpdateListener(IExampleUpdateListener listener) {
    if (!listeners.remove(listener)) {
      logger.warn("Could not remove update listener. Listener was not registered. Listener: " + listener + ".");
    }
  }

  /**
   * The method schedules an update of the examples.
   */
  private void scheduleUpdate() {
    // At most one pending timer exists. Further calls return while one is scheduled.
    synchronized (updateTimerLocker) {
      // Update already scheduled
      if (updateTimer != null) {
        return;
      }

      // Each schedule creates its own non-daemon Timer thread. cancelUpdate cancels it so that
      // thread can end.
      updateTimer = new Timer("Update Examples");
      updateTimerTask = new TimerTask() {
        @Override
        public void run() {
          refresh();
        }

      };

      // Schedule the new refresh
      updateTimer.schedule(updateTimerTask, SCHEDULE_DELAY);
    }
  }

  /**
   * The method cancels a scheduled update.
   */
  private void cancelUpdate() {
    synchronized (updateTimerLocker) {
      if (updateTimer != null) {
        updateTimer.cancel();
      }

      // Cleared so the next scheduleUpdate can create a new timer. When this is called from the
      // timer's own task, the running task still finishes.
      updateTimer = null;

      if (updateTimerTask != null) {
        updateTimerTask.cancel();
      }

      updateTimerTask = null;
    }
  }

  /**
   * The method refreshes the examples in an asynchronous job. The method returns and the refresh is started.
   */
  public void asyncRefresh() {

    Job job = new Job("Updating examples...") {
      protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("Updating examples...", IProgressMonitor.UNKNOWN);

        refresh();

        monitor.done();
        return Status.OK_STATUS;
      }
    };
    job.schedule();
  }

  /**
   * The method calls the contributed providers and update the available examples.
   */
  public void refresh() {
    // Make sure no refresh is scheduled when the method gets called externally 
    cancelUpdate();

    // Update all providers
    for (IExampleProvider provider : providers) {
      try {
        // One failing provider does not stop the others. After an exception, hasUpdateFailed may
        // reflect an earlier refresh, because AbstractExampleProvider sets its error only at the
        // end.
        provider.refresh();
      }
      catch (Exception e) {
        logger.error("Error while refreshing example provider. Message: {}.", e.getMessage());
      }

      // Update after refresh error happened
      if (provider.hasUpdateFailed()) {
        logger.error(
            "Update of provider: " + provider.getName() + " has " + "failed. Error: " + provider.getUpdateError());
      }
    }

    // Notify listeners
    notifyUpdateListeners();

    // Schedule new update
    scheduleUpdate();
  }

  /**
   * The method returns a set of supported examples<br>
   * <br>
   * If a project factory and a platform is set only the supported examples are returned.<br>
   * Does not find any supported examples, an empty array is returned.
   * 
   * @param projectTypeFactory the project type factory
   * @param configuration the platform configurations
   * @return IEntry[]
   */
  public IEntry[] getSupportedExamples(AbstractProjectTypeFactory projectTypeFactory,
      PlatformConfiguration configuration) {
    List<IExampleCollection> examples = new ArrayList<IExampleCollection>();
    
    // Add only supported example collections
    for (IExampleProvider provider : providers) {
      IExampleCollection collection = provider.getRootElement();
      // Every provider must return a non-null root element.
      if (collection.containsSupportedExamples(projectTypeFactory, configuration)) {
        examples.add(collection);
      }
    }

    // Return only one root provider
    if (examples.size() == 1) {
      return examples.get(0).getSupportedExamples(projectTypeFactory, configuration);
    }

    return examples.toArray(new IEntry[] {});
  }

  /**
   * The method returns a set of supported examples<br>
   * 
   * @return IEntry[]
   */
  public IEntry[] getExamples() {
    return getSupportedExamples(null, null);
  }

  /**
   * The method returns a set of example providers<br>
   * 
   * @return IExampleProvider[]
   */
  public IExampleProvider[] getExampleProviders() {
    return providers.toArray(new IExampleProvider[] {});
  }

  /**
   * The method searches for contributed example providers and register the found one.
   */
  private void registerExampleProviders() {
    logger.info("Register example providers.");

    // Get all extensions at the extension point
    Set<Object> extensions = ExtensionRegistry.getExtensionsOf(EXTENSION_ID);
    for (Object extension : extensions) {
      // Extensions that are not providers are logged and skipped. Provider order follows the
      // iteration order of the returned set.
      if (extension instanceof IExampleProvider) {
        providers.add((IExampleProvider) extension);
      }
      else {
        logger.error("Could not register examples provider. Class is not instance of {}.",
            IExampleProvider.class.getName());
      }
    }
  }
}
