package stub.server;

/** Stand-in for the marketplace server: the calls for products, favourites and search. */
class ProductCalls {

    private final Market market;

    ProductCalls(Market market) {
        this.market = market;
    }
}
