// Stand-in for Firebase Authentication: there is no sign-in service here, so no user is signed in unless a test's own call sets one.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** For tests: signs the given user in. */
    public void setCurrentUser(FirebaseUser currentUser) {
        this.currentUser = currentUser;
    }
}
