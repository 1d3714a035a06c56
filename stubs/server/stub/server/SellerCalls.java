package stub.server;

/** Stand-in for the marketplace server: the calls for sellers, galleries and member verification. */
class SellerCalls {

    private final Market market;

    SellerCalls(Market market) {
        this.market = market;
    }
}
