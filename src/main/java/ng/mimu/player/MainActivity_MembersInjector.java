/*
 * Static setters write a PairingService and a PairingSecretStore straight into MainActivity's
 * fields. Because they do so from outside the class, those fields need at least package
 * visibility.
 */
package ng.mimu.player;

import ng.mimu.core.auth.PairingSecretStore;
import ng.mimu.core.auth.PairingService;

public abstract class MainActivity_MembersInjector {
  public static void injectPairingService(MainActivity instance,
      PairingService pairingService) {
    instance.pairingService = pairingService;
  }

  public static void injectSecretStore(MainActivity instance, PairingSecretStore secretStore) {
    instance.secretStore = secretStore;
  }
}
