/*
 * Redirects every intercepted request to the password-definition page until an administrator with
 * a defined password exists; the repository is queried on each request, so access opens as soon as
 * one is saved.
 */
package br.pritato.canil.security;

import br.pritato.canil.repository.AdministradorRepository;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class VerificaSenhaInterceptor implements HandlerInterceptor {

    @Autowired
    private AdministradorRepository administradorRepository;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        boolean senhaDefinida = administradorRepository.existsBySenhaDefinidaTrue();

        // The URI carries no query string, and the contains check lets the definition page and any
        // path holding it through, which avoids a redirect loop.
        String uri = request.getRequestURI();

        // Se senha não definida e NÃO estiver na página de definição, redireciona
        if (!senhaDefinida && !uri.contains("/administrador/definir-senha")) {
            response.sendRedirect("/administrador/definir-senha");
            return false;
        }
        return true;
    }
}
