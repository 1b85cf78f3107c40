/*
 * Checks the administrator password endpoints end to end. First access creates the account exactly
 * once, and a second attempt leaves the stored hash alone. Changing the password needs the correct
 * current password and a matching confirmation, and only a successful change writes an
 * UPDATE_SENHA audit record that holds the old hash. Flash messages are asserted on each redirect
 * and then passed back by hand to check that the pages render them.
 */
package br.pritato.canil.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import br.pritato.canil.TesteBase;
import br.pritato.canil.model.Administrador;
import br.pritato.canil.model.Auditoria;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;

class AdministradorControllerTest extends TesteBase {

	/**
	 * The first-access endpoint stores the administrator under the name novoAdministrador;
	 * orElseThrow fails the test if no such row exists.
	 */
	private Administrador admin() {
		return administradorRepository.findByNome("novoAdministrador").orElseThrow();
	}

	@Test
	void primeiroAcessoDefineASenhaUmaVezSo() throws Exception {
		mockMvc.perform(post("/administrador/definir-senha").param("senha", "segredo"))
				.andExpect(redirectedUrl("/"))
				.andExpect(flash().attribute("popup", "Senha criada com sucesso."));

		Administrador admin = admin();
		assertTrue(admin.isSenhaDefinida());
		assertTrue(passwordEncoder.matches("segredo", admin.getSenha()));
		// MockMvc does not follow redirects, so the flash popup is passed by hand to check that
		// the home page shows it and links to the internal sheets.
		mockMvc.perform(get("/").flashAttr("popup", "Senha criada com sucesso."))
				.andExpect(content().string(Matchers.containsString("Senha criada com sucesso.")))
				.andExpect(content().string(Matchers.containsString("href=\"/fichas-internas\"")));

		// A second first-access post must be refused: there is still one row, and the hash still
		// matches the first password.
		mockMvc.perform(post("/administrador/definir-senha").param("senha", "outra"))
				.andExpect(flash().attribute("erro", "A senha do administrador já foi definida."));
		assertEquals(1, administradorRepository.count());
		assertTrue(passwordEncoder.matches("segredo", admin().getSenha()));
	}

	@Test
	void alterarSenhaConfereSenhaAtualEConfirmacao() throws Exception {
		definirSenhaAdministrador("antiga");
		String hashAntigo = admin().getSenha();

		mockMvc.perform(post("/administrador").param("senhaAtual", "errada")
				.param("novaSenha", "nova").param("confirmarSenha", "nova"))
				.andExpect(flash().attribute("erro", "Senha atual incorreta."));
		// Sem admin.senha.extra configurada, não há senha extra embutida.
		mockMvc.perform(post("/administrador").param("senhaAtual", "SENHA_EXTRA_PLACEHOLDER")
				.param("novaSenha", "nova").param("confirmarSenha", "nova"))
				.andExpect(flash().attribute("erro", "Senha atual incorreta."));
		// A correct current password with a mismatched confirmation is refused as well.
		mockMvc.perform(post("/administrador").param("senhaAtual", "antiga")
				.param("novaSenha", "nova").param("confirmarSenha", "outra"))
				.andExpect(flash().attribute("erro", "A nova senha e a confirmação não coincidem."));
		// None of the three rejected attempts changed the hash or wrote an audit record.
		assertEquals(hashAntigo, admin().getSenha());
		assertEquals(0, auditoriaRepository.count());
		mockMvc.perform(get("/administrador").flashAttr("erro", "Senha atual incorreta."))
				.andExpect(content().string(Matchers.containsString("Senha atual incorreta.")));

		mockMvc.perform(post("/administrador").param("senhaAtual", "antiga")
				.param("novaSenha", "nova").param("confirmarSenha", "nova"))
				.andExpect(redirectedUrl("/"))
				.andExpect(flash().attribute("popup", "A senha de administrador foi alterada com sucesso!"));
		assertTrue(passwordEncoder.matches("nova", admin().getSenha()));
		Auditoria auditoria = auditoriaRepository.findAll().get(0);
		assertEquals("UPDATE_SENHA", auditoria.getOperacao());
		assertEquals("ADM", auditoria.getUsuario());
		// The snapshot is taken before the update, so it contains the old hash and not the new
		// one.
		assertTrue(auditoria.getDadosAnteriores().contains(hashAntigo));
	}
}
