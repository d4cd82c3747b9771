/*
 * A runtime exception that holds a non-successful RpcResult. Its message is the result's toString
 * text.
 */
package ru.meldator.vipnet.client;

/**
 * Вызов метода вернул нестандартный результат.
 */
public class BadRpcResultException extends RuntimeException
{
    private final RpcResult result;

    public BadRpcResultException(RpcResult res)
    {
        super(res.toString());
        result = res;
    }

    public RpcResult getResult()
    {
        return result;
    }
}
