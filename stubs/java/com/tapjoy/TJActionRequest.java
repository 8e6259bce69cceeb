// Stand-in for Tapjoy's request of an action (purchase or reward) from placement content.
package com.tapjoy;

public interface TJActionRequest {
}
