package ng.mimu.core.cv.internal.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import ng.mimu.core.cv.preprocess.YuvToRgbConverter
import ng.mimu.core.database.MimuDatabase
import ng.mimu.core.database.dao.CameraAuditDao

/** Internal Hilt bindings for the CV module — the camera audit DAO and the YUV-converter factory. */
@Module
@InstallIn(SingletonComponent::class)
internal abstract class CvInternalModule {

    companion object {

        /**
         * One DAO instance, taken from the injected database.
         */
        @Provides
        @Singleton
        fun provideCameraAuditDao(database: MimuDatabase): CameraAuditDao =
            database.cameraAuditDao()

        /** Factory that builds a new [YuvToRgbConverter] on each call. */
        @Provides
        @Singleton
        fun provideYuvConverterProvider(): () -> YuvToRgbConverter {
            // The provider itself is a singleton, but each invocation builds a fresh converter, so
            // callers never share one instance.
            return { YuvToRgbConverter() }
        }
    }
}
