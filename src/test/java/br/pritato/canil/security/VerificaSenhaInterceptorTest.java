/*
 * Checks the first-access gate. Until the administrator password exists, pages redirect to the
 * definition screen, which itself still loads. Paths under /css are not redirected; this one
 * answers 404.
 */
package br.pritato.canil.security;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import br.pritato.canil.TesteBase;

import org.junit.jupiter.api.Test;

class VerificaSenhaInterceptorTest extends TesteBase {

	@Test
	void semSenhaLevaAoPrimeiroAcessoEDepoisLibera() throws Exception {
		mockMvc.perform(get("/funcionarios")).andExpect(redirectedUrl("/administrador/definir-senha"));
		mockMvc.perform(get("/")).andExpect(redirectedUrl("/administrador/definir-senha"));
		mockMvc.perform(get("/administrador/definir-senha")).andExpect(status().isOk());
		mockMvc.perform(get("/css/estilo.css")).andExpect(status().isNotFound());

		// Once the password is set, the same page opens normally.
		definirSenhaAdministrador("admin");
		mockMvc.perform(get("/funcionarios")).andExpect(status().isOk());
	}
}
