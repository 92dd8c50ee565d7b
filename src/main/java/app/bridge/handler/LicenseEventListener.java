/*
 * Receives each LicenseEngineEventData reported to the implementer, one per call.
 */
package app.bridge.handler;

import com.telnetro.readingsystem.base.LicenseEngineEventData;

public interface LicenseEventListener {
    void onLicenseEvent(LicenseEngineEventData licenseEngineEventData);
}
