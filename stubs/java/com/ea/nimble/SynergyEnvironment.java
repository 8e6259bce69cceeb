// Stand-in for the Nimble SDK's com.ea.nimble.SynergyEnvironment. The maker's Synergy server that
// issues the EA device id is not here: the id is a random UUID made once and kept in Nimble's
// persistence.
package com.ea.nimble;

import java.util.UUID;

public class SynergyEnvironment {
    private static final SynergyEnvironment instance = new SynergyEnvironment();

    public static SynergyEnvironment getComponent() {
        return instance;
    }

    public String getEADeviceId() {
        Persistence persistence = PersistenceService.getPersistenceForNimbleComponent(
                "com.ea.nimble.synergyEnvironment", Persistence.Storage.DOCUMENT);
        synchronized (persistence) {
            if (!persistence.hasKey("eaDeviceId")) {
                persistence.setValue("eaDeviceId", UUID.randomUUID().toString());
                persistence.synchronize();
            }
            return (String) persistence.getValue("eaDeviceId");
        }
    }
}
