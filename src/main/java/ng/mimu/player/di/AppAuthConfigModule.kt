package ng.mimu.player.di

object AppAuthConfigModule {
    /**
     * Trailing slashes are stripped, so the returned URL never ends with '/'. The system property
     * `mimu.backend.url` replaces the given URL (e.g. with the stand-in backend's).
     */
    fun provideAuthBaseUrl(): String =
        System.getProperty("mimu.backend.url", "https://app.player-auth.example").trimEnd('/')

    fun provideAppVersion(): String = "1.4.0-field"

    fun provideSelfUpdateEnabled(): Boolean = true

    fun provideIotControlEnabled(): Boolean = true
}
