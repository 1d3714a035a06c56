package stub.server;

/** Stand-in for the marketplace server: the calls for the chat centre and push binding. */
class ChatCalls {

    private final Market market;

    ChatCalls(Market market) {
        this.market = market;
    }
}
