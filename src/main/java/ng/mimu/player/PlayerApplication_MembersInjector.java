/*
 * Static setters each copy one collaborator directly into the matching PlayerApplication field.
 * They assign the value without checking it for null, and no setter depends on another being
 * called first. Because they write the fields from outside the class, those fields need at least
 * package visibility.
 */
package ng.mimu.player;

import androidx.hilt.work.HiltWorkerFactory;

import ng.mimu.core.cv.internal.healthcheck.CvHealthCheck;
import ng.mimu.core.hardware.thermal.ThermalMonitor;
import ng.mimu.player.recovery.PowerCutRecovery;
import ng.mimu.player.vision.VisionScheduler;

public abstract class PlayerApplication_MembersInjector {
  /**
   * Each setter overwrites whatever the field held before, so if one is called twice only the last
   * value stays.
   */
  public static void injectThermalMonitor(PlayerApplication instance,
      ThermalMonitor thermalMonitor) {
    instance.thermalMonitor = thermalMonitor;
  }

  public static void injectCvHealthCheck(PlayerApplication instance, CvHealthCheck cvHealthCheck) {
    instance.cvHealthCheck = cvHealthCheck;
  }

  public static void injectPowerCutRecovery(PlayerApplication instance,
      PowerCutRecovery powerCutRecovery) {
    instance.powerCutRecovery = powerCutRecovery;
  }

  public static void injectVisionScheduler(PlayerApplication instance,
      VisionScheduler visionScheduler) {
    instance.visionScheduler = visionScheduler;
  }

  /**
   * HiltWorkerFactory is the WorkManager factory from androidx.hilt that builds workers whose
   * constructor dependencies come from Hilt.
   */
  public static void injectWorkerFactory(PlayerApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }
}
