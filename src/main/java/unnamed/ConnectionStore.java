/*
 * Saves and clears the profiles table through the Room DAO and turns runtime failures into
 * SQLException.
 */
package unnamed;

import java.sql.SQLException;

/**
 * The saved profiles.
 */
public class ConnectionStore {
    public static final ConnectionStore INSTANCE = new ConnectionStore();

    private ProfileDaoHolder.ProfileDao dao() {
        // Looks up the DAO on each call. ProfileDatabase keeps one database per process.
        return ProfileDatabase.getInstance(ServiceManager.getContext()).profileDao();
    }

    public void reset() throws SQLException {
        try {
            dao().deleteAll();
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }

    public ProfileDaoHolder save(ProfileDaoHolder profile) throws SQLException {
        try {
            Long order = dao().getMaxUserOrder();
            // The new profile takes the current highest userOrder, or 0 when the table is empty.
            // For example, a highest order of 3 gives 3.
            profile.setUserOrder(order == null ? 0 : order);
            // insert returns the new row id, which is written back into the passed profile.
            profile.setId(dao().insert(profile));
            return profile;
        } catch (RuntimeException e) {
            throw new SQLException(e);
        }
    }
}
