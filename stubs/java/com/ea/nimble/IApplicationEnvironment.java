// Stand-in for the Nimble SDK's com.ea.nimble.IApplicationEnvironment: what Nimble knows of the
// running application.
package com.ea.nimble;

import android.content.Context;

public interface IApplicationEnvironment {
    Context getApplicationContext();
}
