/*
 * Maps each fetched ConfigModel to a VpnServiceModel that copies its fields and adds a flag
 * drawable chosen from the country code; the ping field starts at 0.
 */
package um.data;

import com.unblock.proxy.unlimitedvpn.R;

import java.util.ArrayList;
import java.util.List;

import um.model.ConfigModel;
import um.model.VpnServiceModel;

/**
 * Turns the server's line configs into the models the screens show and hand on.
 */
public class ModelConverter {

    public static List<VpnServiceModel> toVpnModels(List<ConfigModel> configs) {
        // A null list comes back as null rather than as an empty list, so callers must check for
        // it.
        if (configs == null) {
            return null;
        }
        List<VpnServiceModel> models = new ArrayList<>();
        for (ConfigModel config : configs) {
            models.add(new VpnServiceModel(config, flagOf(config.getCountry())));
        }
        return models;
    }

    private static int flagOf(String country) {
        if (country == null) {
            return R.drawable.flag_default;
        }
        // The match ignores case, so "jp" and "JP" both give flag_jp; any other code, and a null
        // country, get flag_default.
        switch (country.toUpperCase()) {
            case "US":
                return R.drawable.flag_us;
            case "JP":
                return R.drawable.flag_jp;
            case "DE":
                return R.drawable.flag_de;
            case "SG":
                return R.drawable.flag_sg;
            default:
                return R.drawable.flag_default;
        }
    }
}
