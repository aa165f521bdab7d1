// Stand-in for Firebase Messaging's RemoteMessage, which no registry here serves: the app reads
// nothing from a push message, so it has no members.
package com.google.firebase.messaging;

public class RemoteMessage {
}
