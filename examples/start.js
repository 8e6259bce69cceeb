// Plays the part of the game's C# scripts: calls Java bridges as AndroidJavaClass would.
var System = java.lang.System;
System.out.println("OS version: " + Packages.com.mellelia.jackpot.UnityBridge.getOsVersion());
System.out.println("Time zone: " + Packages.com.mellelia.jackpot.UnityBridge.getDeviceTimeZone());
Packages.com.mellelia.jackpot.platformmessage.UnityBridge.initializePlatform();
host.idle(200);
System.out.println("Activity: " + host.activity.getClass().getName());
