package stub.server;

/** Stand-in for the marketplace server: the calls for the My tab's account extras: avatar, followed tags, sub-accounts. */
class EnterpriseCalls {

    private final Market market;

    EnterpriseCalls(Market market) {
        this.market = market;
    }
}
