/*
 * Base class for the integration tests. Subclasses inherit MockMvc, the PasswordEncoder and every
 * repository, plus two helpers: one sets the administrator password through the real first-access
 * endpoint, and the other stores a staff member directly. ddl-auto=create rebuilds the schema each
 * time the context starts.
 */
package br.pritato.canil;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import br.pritato.canil.model.Funcionario;
import br.pritato.canil.repository.AdministradorRepository;
import br.pritato.canil.repository.AuditoriaRepository;
import br.pritato.canil.repository.FichaClinicaExternaRepository;
import br.pritato.canil.repository.FichaClinicaInternaRepository;
import br.pritato.canil.repository.FichaMedicacoesRepository;
import br.pritato.canil.repository.FuncionarioRepository;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Contexto real da aplicação sobre um SQLite descartável em target/, limpo antes de cada teste.
 */
@SpringBootTest(properties = {
		"spring.datasource.url=jdbc:sqlite:target/canil-teste.db",
		"spring.jpa.hibernate.ddl-auto=create" })
@AutoConfigureMockMvc
public abstract class TesteBase {

	@Autowired
	protected MockMvc mockMvc;
	@Autowired
	protected PasswordEncoder passwordEncoder;
	@Autowired
	protected AdministradorRepository administradorRepository;
	@Autowired
	protected AuditoriaRepository auditoriaRepository;
	@Autowired
	protected FuncionarioRepository funcionarioRepository;
	@Autowired
	protected FichaClinicaInternaRepository fichaClinicaInternaRepository;
	@Autowired
	protected FichaClinicaExternaRepository fichaClinicaExternaRepository;
	@Autowired
	protected FichaMedicacoesRepository fichaMedicacoesRepository;

	// Runs before every test, so each test starts with empty tables. With no administrator row,
	// every test sits behind the first-access redirect until definirSenhaAdministrador is called.
	@BeforeEach
	void limparBanco() {
		// Sheets are deleted first because each one references a Funcionario through responsavel.
		// Deleting staff first could break that link.
		fichaClinicaInternaRepository.deleteAll();
		fichaClinicaExternaRepository.deleteAll();
		fichaMedicacoesRepository.deleteAll();
		funcionarioRepository.deleteAll();
		auditoriaRepository.deleteAll();
		administradorRepository.deleteAll();
	}

	/** Define a senha do administrador pela tela de primeiro acesso. */
	protected void definirSenhaAdministrador(String senha) throws Exception {
		// The response is not checked here; callers verify the outcome through the repository or
		// through later requests.
		mockMvc.perform(post("/administrador/definir-senha").param("senha", senha));
	}

	protected Funcionario novoFuncionario(String nome, String senha) {
		Funcionario funcionario = new Funcionario();
		funcionario.setNome(nome);
		// Uses the application's own PasswordEncoder bean, so the raw senha passed in is the value
		// later requests must send.
		funcionario.setSenha(passwordEncoder.encode(senha));
		return funcionarioRepository.save(funcionario);
	}
}
