// Stand-in for the ads SDK (not here): the request configuration naming test devices.
package ads.api;

import java.util.List;

public final class TestDeviceConfiguration {
    public final List testDeviceIds;

    public TestDeviceConfiguration(List testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }
}
