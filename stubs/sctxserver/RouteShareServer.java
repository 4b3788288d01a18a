package sctxserver;

public class RouteShareServer {
	public static RouteShareServer start(int port) throws java.io.IOException { return null; }
	public int getPort() { return 0; }
	public void stop() {}
}
