// Plays the part of the game's C# scripts: calls the Java bridges as AndroidJavaClass would.
var out = java.lang.System.out;
var device = Packages.com.mellelia.jackpot.UnityBridge;
out.println("OS version: " + device.getOsVersion());
out.println("Time zone: " + device.getDeviceTimeZone());

var links = Packages.com.mellelia.jackpot.platformmessage.UnityBridge;
links.initializePlatform();
links.obtainUrlScheme(new Packages.android.content.Intent("android.intent.action.VIEW",
        Packages.android.net.Uri.parse("jackpot://start")));
out.println("Last URL: " + links.getLastOpenUrlString());
host.idle(200);
