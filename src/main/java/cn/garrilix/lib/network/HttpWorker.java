/*
 * A contract for a cancellable request that reports to a ResponseListener. The HttpMethod codes 0,
 * 1 and 2 are what VolleyHttpWorker passes to Volley as its method.
 */
package cn.garrilix.lib.network;

public interface HttpWorker {

    public static enum HttpMethod {
        GET(0), POST(1), PUT(2);

        private int method;
        private HttpMethod(int method) {
            this.method = method;
        }

        public int getMethod() {
            return this.method;
        }
    }

    public void execute(ResponseListener listener);

    public void cancel();

}
