package androidx.base;

import com.github.tvbox.osc.bean.DohOption;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.dnsoverhttps.DnsOverHttps;

/**
 * The app's shared OkHttp clients. Network code (Glide's loader among it) prefers primaryClient and
 * falls back to defaultClient; a custom client (for example one with DNS over HTTPS) is set here.
 */
public final class HttpClients {
    public static OkHttpClient primaryClient;
    public static OkHttpClient defaultClient = new OkHttpClient();

    private HttpClients() {
    }

    /**
     * Makes primaryClient resolve host names through the option's DoH server, reached at its
     * bootstrap ips (or through the system DNS when none of them resolve). Off, or a URL that is
     * not http(s), drops primaryClient, so callers use defaultClient and the system resolver.
     */
    public static void setDoh(DohOption option) {
        HttpUrl url = option == null || option.isOff() ? null : HttpUrl.parse(option.getUrl());
        if (url == null) {
            primaryClient = null;
            return;
        }
        // The DoH queries themselves go through defaultClient, which uses the system resolver, so
        // resolving the DoH host does not depend on itself.
        DnsOverHttps dns = new DnsOverHttps.Builder().client(defaultClient).url(url)
                .bootstrapDnsHosts(option.resolveBootstrapHosts()).build();
        // newBuilder shares defaultClient's connection pool and dispatcher; only the resolver
        // differs.
        primaryClient = defaultClient.newBuilder().dns(dns).build();
    }
}
