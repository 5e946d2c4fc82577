/*
 * Lock callback whose onCredentialEntered returns true for every lock type and credential.
 */
package dev.soldavo.android.telvavan.ui;

import app.lock.LockViewController;

public final class AcceptAllCallback implements LockViewController.LockCallback {
    @Override
    public final boolean onCredentialEntered(int lockType, String credential) {
        return true;
    }
}
