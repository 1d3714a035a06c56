package stub.server;

/** Stand-in for the marketplace server: the calls for buy demands, their images and the sellers' replies. */
class DemandCalls {

    private final Market market;

    DemandCalls(Market market) {
        this.market = market;
    }
}
