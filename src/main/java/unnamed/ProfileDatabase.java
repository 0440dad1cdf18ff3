/*
 * Gives the one Room database behind the profiles table, built lazily and shared by all callers.
 */
package unnamed;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

/**
 * The SDK's Room database of profiles.
 */
public abstract class ProfileDatabase extends RoomDatabase {
    private static ProfileDatabase instance;

    public static synchronized ProfileDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the database never holds on to an activity.
            // Main-thread queries are allowed, so ConnectionStore's calls work from any thread.
            // The file is "profile.db".
            instance = Room.databaseBuilder(context.getApplicationContext(), ProfileDatabase.class, "profile.db")
                    .allowMainThreadQueries().build();
        }
        return instance;
    }

    public abstract ProfileDaoHolder.ProfileDao profileDao();
}
