/*
 * Plain record of one line as Gson fills it: name, country code, address, type, and the connection
 * texts conf, ca, cert, key and tls. It is Serializable so that a subclass can travel as an Intent
 * extra.
 */
package um.model;

import java.io.Serializable;

/**
 * One line as the server sends it.
 */
public class ConfigModel implements Serializable {

    private String name;
    private String country;
    private String ip;
    private int type;
    private String conf;
    private String ca;
    private String cert;
    private String key;
    private String tls;

    /**
     * Gson uses this no-argument constructor and then sets the private fields by reflection.
     */
    public ConfigModel() {
    }

    /**
     * Field-by-field copy used by VpnServiceModel; the strings are shared, not duplicated.
     */
    protected ConfigModel(ConfigModel other) {
        name = other.name;
        country = other.country;
        ip = other.ip;
        type = other.type;
        conf = other.conf;
        ca = other.ca;
        cert = other.cert;
        key = other.key;
        tls = other.tls;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public String getIp() {
        return ip;
    }

    public int getType() {
        return type;
    }

    public String getConf() {
        return conf;
    }

    public String getCa() {
        return ca;
    }

    public String getCert() {
        return cert;
    }

    public String getKey() {
        return key;
    }

    public String getTls() {
        return tls;
    }
}
