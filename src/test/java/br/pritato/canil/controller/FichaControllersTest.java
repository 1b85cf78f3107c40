/*
 * Runs the same save, search, list and detail checks against the three sheet controllers, which
 * share one URL layout under their base path. Each test signs sheets with a staff member created
 * in setup. It posts a wrong signature password first to prove nothing is stored, then the right
 * one, and saves two sheets. It then checks that a search matches one sheet case-insensitively and
 * that an empty term returns both.
 */
package br.pritato.canil.controller;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import br.pritato.canil.TesteBase;
import br.pritato.canil.model.Ficha;
import br.pritato.canil.model.FichaClinicaExterna;
import br.pritato.canil.model.FichaClinicaInterna;
import br.pritato.canil.model.FichaMedicacoes;
import br.pritato.canil.model.Funcionario;
import br.pritato.canil.utils.DataUtils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

class FichaControllersTest extends TesteBase {

	private Funcionario responsavel;

	@BeforeEach
	void preparar() throws Exception {
		definirSenhaAdministrador("admin");
		responsavel = novoFuncionario("Carla", "s1");
	}

	/**
	 * Builds the save request with a fixed form date and the responsavel id. campos are name/value
	 * pairs, so an odd count makes campos[i + 1] throw.
	 */
	private MockHttpServletRequestBuilder envio(String base, String senha, String... campos) {
		MockHttpServletRequestBuilder pedido = post(base + "/salvar").param("data", "2026-03-05")
				.param("responsavel", responsavel.getId().toString()).param("senhaResponsavel", senha);
		for (int i = 0; i < campos.length; i += 2) {
			pedido.param(campos[i], campos[i + 1]);
		}
		return pedido;
	}

	/** Envia com a senha errada (nada é salvo), depois com a certa; devolve a ficha salva. */
	private <T extends Ficha> T salvar(String base, String formulario, JpaRepository<T, Long> repositorio,
			String... campos) throws Exception {
		// Counting first lets the test pick the new row at index antes without knowing its id.
		long antes = repositorio.count();
		mockMvc.perform(envio(base, "errada", campos))
				.andExpect(view().name(formulario))
				.andExpect(content().string(containsString("incorreta")));
		assertEquals(antes, repositorio.count());

		mockMvc.perform(envio(base, "s1", campos)).andExpect(redirectedUrl(base));
		T ficha = repositorio.findAll().get((int) antes);
		assertEquals(responsavel.getId(), ficha.getResponsavel().getId());
		// The form never sends hora, so a non-null value shows that it was filled on save.
		assertNotNull(ficha.getHora());
		return ficha;
	}

	/** A busca ignora maiúsculas e acha só a ficha pedida; vazia, lista todas; lista e detalhes abrem. */
	private void buscarEAbrir(String base, String termo, Ficha ficha) throws Exception {
		// The parameter is named tutor on all three routes; for external sheets it matches
		// proprietario.
		mockMvc.perform(get(base + "/buscar").param("tutor", termo))
				.andExpect(jsonPath("$.length()").value(1))
				.andExpect(jsonPath("$[0].codigo").value(ficha.getCodigo()));
		// Each test saves exactly two sheets, so an empty term returning two shows that it lists
		// everything.
		mockMvc.perform(get(base + "/buscar").param("tutor", "")).andExpect(jsonPath("$.length()").value(2));
		mockMvc.perform(get(base)).andExpect(content().string(containsString(ficha.getCodigo())));
		// The detail page must show the responsible staff member's name, not only the id.
		mockMvc.perform(get(base + "/" + ficha.getId()))
				.andExpect(content().string(containsString(ficha.getCodigo())))
				.andExpect(content().string(containsString("Carla")));
	}

	@Test
	void fichaClinicaInterna() throws Exception {
		// The new-sheet form must list the staff members, so the one created in setup appears.
		mockMvc.perform(get("/fichas-internas/nova")).andExpect(content().string(containsString("Carla")));
		FichaClinicaInterna ficha = salvar("/fichas-internas", "ficha-interna", fichaClinicaInternaRepository,
				"tutor", "Maria Souza", "dadosAnimal", "Rex Bob");
		// The expected code is recomputed from the stored hora, so it matches whatever time the
		// save used.
		assertEquals(DataUtils.gerarCodigoFicha("Rex Bob", ficha.getHora(), "Maria Souza"), ficha.getCodigo());
		salvar("/fichas-internas", "ficha-interna", fichaClinicaInternaRepository, "tutor", "José", "dadosAnimal", "Mel");
		buscarEAbrir("/fichas-internas", "sOuZa", ficha);
	}

	@Test
	void fichaClinicaExterna() throws Exception {
		mockMvc.perform(get("/fichas-externas/nova")).andExpect(content().string(containsString("Carla")));
		FichaClinicaExterna ficha = salvar("/fichas-externas", "ficha-externa", fichaClinicaExternaRepository,
				"proprietario", "Pedro Lima", "dadosAnimal", "Thor");
		assertEquals(DataUtils.gerarCodigoFicha("Thor", ficha.getHora(), "Pedro Lima"), ficha.getCodigo());
		salvar("/fichas-externas", "ficha-externa", fichaClinicaExternaRepository, "proprietario", "Dora", "dadosAnimal", "Lua");
		buscarEAbrir("/fichas-externas", "LIMA", ficha);
	}

	@Test
	void fichaMedicacoes() throws Exception {
		mockMvc.perform(get("/medicacoes/nova")).andExpect(content().string(containsString("Carla")));
		FichaMedicacoes ficha = salvar("/medicacoes", "ficha-medicacao", fichaMedicacoesRepository,
				"nome", "Bob", "tutor", "Zeca", "diagnostico", "Otite", "alta", "Sim");
		// Unlike the two clinical sheets, the time digits here are 0000, so this code is not built
		// from the save-time hora.
		assertEquals("BOB050320260000ZECA", ficha.getCodigo());
		// Leaves out diagnostico and alta, showing that saving works without them.
		salvar("/medicacoes", "ficha-medicacao", fichaMedicacoesRepository, "nome", "Rex", "tutor", "Ana");
		buscarEAbrir("/medicacoes", "zeCA", ficha);
	}
}
