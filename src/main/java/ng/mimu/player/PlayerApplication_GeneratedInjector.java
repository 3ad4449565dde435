/*
 * Declares the one method that injects dependencies into a PlayerApplication instance.
 */
package ng.mimu.player;

public interface PlayerApplication_GeneratedInjector {
  void injectPlayerApplication(PlayerApplication playerApplication);
}
