// Stand-in for the UC game SDK's order, handed to the pay events.
package cn.gundam.sdk.shell.open;

public class OrderInfo {
    private final String orderId;
    private final String cpOrderId;
    private final String amount;
    private final String accountId;

    public OrderInfo(String orderId, String cpOrderId, String amount, String accountId) {
        this.orderId = orderId;
        this.cpOrderId = cpOrderId;
        this.amount = amount;
        this.accountId = accountId;
    }

    @Override
    public String toString() {
        return "OrderInfo{orderId=" + orderId + ", cpOrderId=" + cpOrderId + ", amount=" + amount
                + ", accountId=" + accountId + "}";
    }
}
