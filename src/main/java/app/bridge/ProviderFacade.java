/*
 * Static entry points for provider-level adaptation. The request, response and result calls each
 * pass their arguments unchanged to ProviderAdapter and return its Message, and default runtime
 * context creation goes to ProviderFacadeBase.
 */
package app.bridge;

import app.core.Message;
import app.provider.RequestContext;
import app.provider.Source;

/**
 * 对外暴露的 provider 级适配入口。
 * <p>请求、响应与结果的适配动作都委托给 {@link ProviderAdapter}。
 */
public final class ProviderFacade extends ProviderFacadeBase {

    /** 适配请求。 */
    public static Message adaptRequest(RequestContext context, Message request) {
        return ProviderAdapter.adaptRequest(context, request);
    }

    /** 适配响应。 */
    public static Message adaptResponse(Source source, Object response, Message context) {
        return ProviderAdapter.adaptResponse(source, response, context);
    }

    /** 适配结果。 */
    public static Message adaptResult(Message result) {
        return ProviderAdapter.adaptResult(result);
    }

    /** 创建默认运行态上下文。 */
    public static Object createDefault() {
        // The base class is named explicitly because this static method of the same name hides the
        // inherited one.
        return ProviderFacadeBase.createDefault();
    }
}
