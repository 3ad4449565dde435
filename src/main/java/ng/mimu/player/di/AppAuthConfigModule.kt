package ng.mimu.player.di

object AppAuthConfigModule {
    /**
     * Trailing slashes are stripped, so the returned URL never ends with '/'.
     */
    fun provideAuthBaseUrl(): String = "https://app.player-auth.example".trimEnd('/')

    fun provideAppVersion(): String = "1.4.0-field"

    fun provideSelfUpdateEnabled(): Boolean = true

    fun provideIotControlEnabled(): Boolean = true
}
