// Stand-in for Firebase Realtime Database: the app only declares a field of this type.
package com.google.firebase.database;

public class FirebaseDatabase {
}
