package pellevan.saykit.ads;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

public final class JwtSigner implements JwtSignerHost, JwtSignerSource {

    public final JwtSignerSource delegate;

    public JwtSigner(final SdkComponents components) {
        this.delegate = components;
    }

    @Override
    public final Logger getLogger() {
        return delegate.getLogger();
    }

    /**
     * Logs the payload, then returns it signed as a compact JWT using HMAC-SHA256 with the
     * settings' jwt_secret.
     */
    public final String signPayload(final String payload) {
        getLogger().log("[JwtParser][parse] data=" + payload);
        final Algorithm algorithm = Algorithm.HMAC256(ConfigStorage.getCurrent().getSettings().getJwt_secret());
        return JWT.create().withPayload(payload).sign(algorithm);
    }
}
