/*
 * Single shared facade over ProxyConnector that passes calls straight through for server lists,
 * countries, products, connecting, disconnecting and callback registration. The connector is built
 * once with the context of the first getInstance call, and later calls ignore their context.
 */
package unnamed;

import android.content.Context;

import com.caltavik.auro.vsdk.Exception.SDKErrorException;
import com.caltavik.auro.vsdk.listener.ServiceCallBack;
import com.caltavik.auro.vsdk.vpn.Country;
import com.caltavik.auro.vsdk.vpn.Product;
import com.caltavik.auro.vsdk.vpn.Proxy;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

public class VsdkClient {

    /**
     * 单例实现
     */
    public static VsdkClient instance;
    public ProxyConnector api;

    public VsdkClient(Context context){
        api = new ProxyConnector(context);
    }

    public static VsdkClient getInstance(Context context) {
        // Built on the first call; later calls return the same object whatever context they pass.
        if(instance == null){
            instance = new VsdkClient(context);
        }
        return instance;
    }

    public List<Proxy> getProxies() throws SDKErrorException {
        return api.getServers();
    }

    public List<Country> getCountries() throws SDKErrorException {
      return  api.getCountries();
    }

    public List<Product> getProducts(int currentCount) throws JSONException, IOException, SDKErrorException {
        return  api.getPackets(currentCount);
    }

    public List<Proxy> getProxiesByCountry(Country country) throws SDKErrorException {
        return  api.getServersByCountry(country);
    }

    public void selectProxy(Proxy proxy,boolean authorization) throws SDKErrorException {
        // The authorization flag is passed to the connector unchanged.
        api.connect(proxy,authorization);
    }

    public void selectProxyDetailed(Proxy  proxy,boolean authorization,int port,int tlsPort) throws SDKErrorException {
        // Like selectProxy, but also hands port and tlsPort to connectWithTimeout.
        api.connectWithTimeout(proxy,authorization,port,tlsPort);
    }

    public void setCallBack(ServiceCallBack serviceCallBack){
        // The callback is set on the connector shared by every user of this instance.
        api.setCallBack(serviceCallBack);
    }

    public void disconnect() throws SDKErrorException {
        api.cancelConnect();
    }

    public List<Product> fetchProducts(int currentCount) throws JSONException, IOException, SDKErrorException {
        // Makes the same call as getProducts, so both give the same result.
        return api.getPackets(currentCount);
    }
}
