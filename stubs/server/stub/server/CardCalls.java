package stub.server;

/** Stand-in for the marketplace server: the calls for the colour-card folder, colour-card orders, the address book and demand orders. */
class CardCalls {

    private final Market market;

    CardCalls(Market market) {
        this.market = market;
    }
}
