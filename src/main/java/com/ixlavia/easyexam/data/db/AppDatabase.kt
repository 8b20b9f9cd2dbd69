/*
 * Room database with one User table, stored in user.db. It is opened lazily through the
 * application context and shared as a single instance across the process.
 */
package com.ixlavia.easyexam.data.db

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.ixlavia.easyexam.app.MyApplication
import com.ixlavia.easyexam.data.bean.User

@Database(entities = [User::class], version = 1, exportSchema = false)
abstract class AppDatabase: RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {
        /**
         * Volatile makes a write by one thread visible to threads that read INSTANCE outside the
         * lock.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getInstance(): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases.
                INSTANCE ?: buildDatabase().also { INSTANCE = it }
            }

        private fun buildDatabase() =
            Room.databaseBuilder(
                MyApplication.CONTEXT,
                AppDatabase::class.java, "user.db"
            ).build()
    }

}
