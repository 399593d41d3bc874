package um.model;

/**
 * One line as the screens show it and as it travels in an Intent: its config, its flag drawable
 * and its measured ping in ms.
 */
public class VpnServiceModel extends ConfigModel {

    private final int flag;
    /**
     * volatile, so a ping set on one thread is seen on another. 0 until set.
     */
    private volatile int ping;

    public VpnServiceModel(ConfigModel config, int flag) {
        super(config);
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public int getPing() {
        return ping;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }
}
