/*
 * Declares the single method a component uses to inject a PlaybackService's fields.
 */
package ng.mimu.core.playback.service;

public interface PlaybackService_GeneratedInjector {
  void injectPlaybackService(PlaybackService playbackService);
}
