package stub.server;

/** Stand-in for the marketplace server: the calls for accounts: registration, SMS codes, passwords, personal info, settings, version, feedback. */
class AccountCalls {

    private final Market market;

    AccountCalls(Market market) {
        this.market = market;
    }
}
