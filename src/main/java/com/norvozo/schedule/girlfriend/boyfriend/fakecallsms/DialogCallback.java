/*
 * Single no-argument callback for reacting to a dialog click.
 */
package com.norvozo.schedule.girlfriend.boyfriend.fakecallsms;

public interface DialogCallback {
    void onClick();
}
