// Stand-in for AppLovin MAX's error of a load or a display.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    Object getWaterfall();
}
