/*
 * Static setters assign each dependency straight into a PlaybackService field, one method per
 * field. Because they write the fields directly, those fields cannot be private. Nothing here
 * checks for null or call order, and each call simply overwrites the field it names.
 */
package ng.mimu.core.playback.service;

import dagger.Lazy;
import ng.mimu.core.auth.PairingSecretStore;
import ng.mimu.core.hardware.power.WakeLockManager;
import ng.mimu.core.monitoring.StructuredLogger;
import ng.mimu.core.playback.CVImpressionTracker;
import ng.mimu.core.playback.DecisionChain;
import ng.mimu.core.playback.PlayEligibilityChecker;
import ng.mimu.core.playback.PlayRecorder;
import ng.mimu.core.playback.display.DisplayWatcher;
import ng.mimu.core.playback.fallback.HouseAdStore;
import ng.mimu.core.playback.render.PlaybackPlayerManager;
import ng.mimu.core.statemachine.StateMachine;
import ng.mimu.core.storage.DownloadManager;
import ng.mimu.core.sync.BlockSetSignal;
import ng.mimu.core.sync.DiagnosticsEventBus;
import ng.mimu.core.sync.HeartbeatScheduler;
import ng.mimu.core.sync.HostContentSignal;
import ng.mimu.core.sync.SyncCoordinator;
import ng.mimu.core.sync.iot.IotControlClient;

public abstract class PlaybackService_MembersInjector {
  public static void injectPlayerManager(PlaybackService instance,
      PlaybackPlayerManager playerManager) {
    // A plain field assignment: a later call replaces the earlier value, and passing null leaves
    // the field null.
    instance.playerManager = playerManager;
  }

  public static void injectDisplayWatcher(PlaybackService instance,
      DisplayWatcher displayWatcher) {
    instance.displayWatcher = displayWatcher;
  }

  public static void injectLogger(PlaybackService instance, StructuredLogger logger) {
    instance.logger = logger;
  }

  public static void injectHeartbeatScheduler(PlaybackService instance,
      HeartbeatScheduler heartbeatScheduler) {
    instance.heartbeatScheduler = heartbeatScheduler;
  }

  public static void injectIotControlClient(PlaybackService instance,
      IotControlClient iotControlClient) {
    instance.iotControlClient = iotControlClient;
  }

  /**
   * DecisionChain is the type PlaybackModule assembles from the server, schedule, hints and
   * fallback providers.
   */
  public static void injectDecisionChain(PlaybackService instance, DecisionChain decisionChain) {
    instance.decisionChain = decisionChain;
  }

  /**
   * Only this dependency arrives as a dagger.Lazy, so the PlayRecorder itself is not built until
   * the service first calls get(); the field holds the Lazy wrapper, not a PlayRecorder.
   */
  public static void injectPlayRecorder(PlaybackService instance, Lazy<PlayRecorder> playRecorder) {
    instance.playRecorder = playRecorder;
  }

  public static void injectStateMachine(PlaybackService instance, StateMachine stateMachine) {
    instance.stateMachine = stateMachine;
  }

  public static void injectWakeLockManager(PlaybackService instance,
      WakeLockManager wakeLockManager) {
    instance.wakeLockManager = wakeLockManager;
  }

  /**
   * HouseAdStore is also an input to the DecisionChain factory, so the service holds the same
   * store type the chain uses.
   */
  public static void injectHouseAdStore(PlaybackService instance, HouseAdStore houseAdStore) {
    instance.houseAdStore = houseAdStore;
  }

  public static void injectPairingSecretStore(PlaybackService instance,
      PairingSecretStore pairingSecretStore) {
    instance.pairingSecretStore = pairingSecretStore;
  }

  public static void injectSyncCoordinator(PlaybackService instance,
      SyncCoordinator syncCoordinator) {
    // SyncCoordinator also feeds the schedule provider and play recorder factories.
    instance.syncCoordinator = syncCoordinator;
  }

  public static void injectDiagnosticsEventBus(PlaybackService instance,
      DiagnosticsEventBus diagnosticsEventBus) {
    instance.diagnosticsEventBus = diagnosticsEventBus;
  }

  public static void injectHostContentSignal(PlaybackService instance,
      HostContentSignal hostContentSignal) {
    instance.hostContentSignal = hostContentSignal;
  }

  public static void injectBlockSetSignal(PlaybackService instance,
      BlockSetSignal blockSetSignal) {
    instance.blockSetSignal = blockSetSignal;
  }

  /**
   * PlayEligibilityChecker comes from PlaybackModule with the database and pause store; the
   * service holds it beside the DecisionChain, which also takes a pause store.
   */
  public static void injectPlayEligibilityChecker(PlaybackService instance,
      PlayEligibilityChecker playEligibilityChecker) {
    instance.playEligibilityChecker = playEligibilityChecker;
  }

  public static void injectDownloadManager(PlaybackService instance,
      DownloadManager downloadManager) {
    instance.downloadManager = downloadManager;
  }

  public static void injectCvTracker(PlaybackService instance, CVImpressionTracker cvTracker) {
    instance.cvTracker = cvTracker;
  }
}
