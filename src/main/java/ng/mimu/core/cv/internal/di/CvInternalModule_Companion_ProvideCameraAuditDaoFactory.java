/*
 * Supplies the CameraAuditDao that CvInternalModule's companion obtains from the given
 * MimuDatabase, throwing rather than handing out a null DAO.
 */
package ng.mimu.core.cv.internal.di;

import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ng.mimu.core.database.MimuDatabase;
import ng.mimu.core.database.dao.CameraAuditDao;

public abstract class CvInternalModule_Companion_ProvideCameraAuditDaoFactory implements Provider {
  public static CameraAuditDao provideCameraAuditDao(MimuDatabase database) {
    return Preconditions.checkNotNullFromProvides(CvInternalModule.Companion.provideCameraAuditDao(database));
  }
}
