/*
 * Declares the one method that injects dependencies into a MainActivity instance.
 */
package ng.mimu.player;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
