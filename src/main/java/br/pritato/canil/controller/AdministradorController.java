package br.pritato.canil.controller;

import br.pritato.canil.model.Administrador;
import br.pritato.canil.model.Auditoria;
import br.pritato.canil.repository.AdministradorRepository;
import br.pritato.canil.repository.AuditoriaRepository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/administrador")
public class AdministradorController {

	@Autowired
	private PasswordEncoder passwordEncoder; // Injetar o PasswordEncoder
	@Autowired
	private AuditoriaRepository auditoriaRepository;

	private final AdministradorRepository administradorRepository;

	@Value("${admin.senha.extra:#{null}}") // sem senha extra caso não esteja no properties
	private String senhaExtraDev;

	public AdministradorController(AdministradorRepository administradorRepository) {
		this.administradorRepository = administradorRepository;
	}

	@PostConstruct
	public void init() {
		if (administradorRepository.count() == 0) {
			// Nenhum administrador é criado automaticamente
		}
	}

	@GetMapping("/definir-senha")
	public String mostrarFormularioDefinirSenha(Model model) {
		// Página que pede pra definir a senha do admin no primeiro acesso
		return "primeiroacesso"; // template primeiroacesso.html
	}

	@PostMapping("/definir-senha")
	public String definirSenha(@RequestParam("senha") String senha, RedirectAttributes redirect) {
	    // A senha só pode ser definida aqui no primeiro acesso, quando ainda não há administrador
	    if (administradorRepository.count() > 0) {
	        redirect.addFlashAttribute("erro", "A senha do administrador já foi definida.");
	        return "redirect:/administrador";
	    }

	    Administrador admin = new Administrador();
	    admin.setNome("novoAdministrador");
	    admin.setSenha(passwordEncoder.encode(senha)); // usar encode, não setSenha(senha)
	    admin.setSenhaDefinida(true); // marca que a senha foi definida
	    administradorRepository.save(admin);

	    redirect.addFlashAttribute("popup", "Senha criada com sucesso.");
	    return "redirect:/";
	}

	@GetMapping
    public String mostrarFormularioRedefinirSenha(Model model) {
        model.addAttribute("aviso", "Alterar a senha do administrador com cuidado. Insira a senha atual para confirmação.");
        return "administrador";
    }

	@PostMapping
	@Transactional
	public String redefinirSenha(
	        @RequestParam("senhaAtual") String senhaAtual,
	        @RequestParam("novaSenha") String novaSenha,
	        @RequestParam("confirmarSenha") String confirmarSenha,
	        RedirectAttributes redirect) {

	    Optional<Administrador> adminOpt = administradorRepository.findByNome("novoAdministrador");

	    if (adminOpt.isEmpty()) {
	        redirect.addFlashAttribute("erro", "Administrador não encontrado.");
	        return "redirect:/administrador";
	    }

	    Administrador admin = adminOpt.get();

	    // Verifica se a senha atual bate com a do banco ou com a senha extra do sistema
	    boolean senhaCorreta = passwordEncoder.matches(senhaAtual, admin.getSenha()) ||
	                           senhaAtual.equals(senhaExtraDev);

	    if (!senhaCorreta) {
	        redirect.addFlashAttribute("erro", "Senha atual incorreta.");
	        return "redirect:/administrador";
	    }

	    if (!novaSenha.equals(confirmarSenha)) {
	        redirect.addFlashAttribute("erro", "A nova senha e a confirmação não coincidem.");
	        return "redirect:/administrador";
	    }

	    // Serializa os dados atuais antes de alterar a senha
	    ObjectMapper objectMapper = new ObjectMapper();
	    String dadosJson = "";
	    try {
	        dadosJson = objectMapper.writeValueAsString(admin);
	    } catch (JsonProcessingException e) {
	        e.printStackTrace();
	    }

	    // Registra a alteração na auditoria antes de trocar a senha
	    Auditoria auditoria = new Auditoria();
	    auditoria.setEntidade("Administrador");
	    auditoria.setOperacao("UPDATE_SENHA");
	    auditoria.setDataHora(LocalDateTime.now());
	    auditoria.setDadosAnteriores(dadosJson);
	    auditoria.setUsuario("ADM");

	    auditoriaRepository.save(auditoria);

	    // Atualiza a senha
	    admin.setSenha(passwordEncoder.encode(novaSenha));
	    administradorRepository.save(admin);

	    redirect.addFlashAttribute("popup", "A senha de administrador foi alterada com sucesso!");
	    return "redirect:/";
	}

	@GetMapping("/recuperar-senha")
	public String recuperarSenha(Model model) {
		return "recuperar-senha"; // aponta para recuperar-senha.html
	}


}
