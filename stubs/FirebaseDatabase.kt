// A small working replacement for the Firebase Realtime Database: the JSON file named by the
// system property "database" (default stubs/database.json).
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import java.io.File
import org.json.JSONObject

class FirebaseDatabase {
  fun getReference(path: String) = DatabaseReference(path)

  companion object {
    fun getInstance() = FirebaseDatabase()
  }
}

class DatabaseReference(private val path: String) {
  fun addListenerForSingleValueEvent(listener: ValueEventListener) {
    Handler(Looper.getMainLooper()).post {
      val root = try {
        JSONObject(File(System.getProperty("database", "stubs/database.json")).readText())
      } catch (e: Exception) {
        return@post listener.onCancelled(DatabaseError(e.toString()))
      }
      // Only a top-level key is looked up, so a slash path gives null here, whereas Firebase
      // follows it into children.
      listener.onDataChange(DataSnapshot(root.opt(path)))
    }
  }
}

class DataSnapshot(private val value: Any?) {
  fun <T> getValue(type: Class<T>): T? = type.cast(value)
}

class DatabaseError(val message: String)

interface ValueEventListener {
  fun onDataChange(snapshot: DataSnapshot)

  fun onCancelled(error: DatabaseError)
}
