/*
 * Handles external clinical records: it shows the entry form, saves a record after checking the
 * chosen employee's password, lists records, shows one record, and answers a JSON search by owner.
 * Saving runs in a fixed order: binding errors, employee lookup, password check, date correction,
 * server timestamp, then code generation from the animal data, the timestamp and the owner, and
 * finally the save. The form template needs the employee list under "responsaveis" every time it
 * is rendered, so every path that returns the form adds that list again.
 */
package br.pritato.canil.controller;

import br.pritato.canil.model.FichaClinicaExterna;
import br.pritato.canil.model.Funcionario;
import br.pritato.canil.repository.FichaClinicaExternaRepository;
import br.pritato.canil.repository.FuncionarioRepository;
import br.pritato.canil.utils.DataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/fichas-externas")
public class FichaClinicaExternaController {

	@Autowired
	private FichaClinicaExternaRepository fichaClinicaExternaRepository;
	@Autowired
	private PasswordEncoder passwordEncoder;
	@Autowired
	private FuncionarioRepository funcionarioRepository;

	@GetMapping("/nova")
	public String exibirFormulario(Model model) {
		model.addAttribute("fichaClinicaExterna", new FichaClinicaExterna());
		// Every employee is offered as a possible responsible person for the form's select.
		model.addAttribute("responsaveis", funcionarioRepository.findAll());
		return "ficha-externa";
	}

	@PostMapping("/salvar")
	public String salvarFichaClinicaExterna(@ModelAttribute FichaClinicaExterna fichaClinicaExterna,
	                                        BindingResult bindingResult,
	                                        @RequestParam("responsavel") Long responsavelId,
	                                        @RequestParam("senhaResponsavel") String senhaResponsavel,
	                                        RedirectAttributes redirectAttributes,
	                                        Model model) {
		// The form is rendered again, not redirected, so the bound object and its errors stay in
		// the model; the list has to be added again.
		if (bindingResult.hasErrors()) {
			model.addAttribute("responsaveis", funcionarioRepository.findAll());
			return "ficha-externa";
		}

		// An unknown id throws IllegalArgumentException instead of re-showing the form.
		Funcionario responsavel = funcionarioRepository.findById(responsavelId)
		        .orElseThrow(() -> new IllegalArgumentException("Funcionário inválido"));

		// The raw password is checked against that employee's stored hash; on a mismatch the same
		// bound object is rendered again, so the entered data is kept.
		if (!passwordEncoder.matches(senhaResponsavel, responsavel.getSenha())) {
			model.addAttribute("erroSenha", "Senha do responsável incorreta.");
			model.addAttribute("responsaveis", funcionarioRepository.findAll());
			return "ficha-externa";
		}

		fichaClinicaExterna.setResponsavel(responsavel);
		fichaClinicaExterna.setData(DataUtils.corrigirDataSeInvalida(fichaClinicaExterna.getData()));
		// Set before gerarCodigoFicha because the code is built from getHora(); changing the order
		// would pass the old value, null for a new form.
		fichaClinicaExterna.setHora(new Date());

		String codigo = DataUtils.gerarCodigoFicha(
			fichaClinicaExterna.getDadosAnimal(),
			fichaClinicaExterna.getHora(),
			fichaClinicaExterna.getProprietario()
		);
		fichaClinicaExterna.setCodigo(codigo);

		fichaClinicaExternaRepository.save(fichaClinicaExterna);

		// The flash message survives the redirect to the list page.
		redirectAttributes.addFlashAttribute("mensagem", "Ficha Clínica Externa salva com sucesso.");

		return "redirect:/fichas-externas";
	}

	@GetMapping
	public String listarFichasExternas(Model model) {
		model.addAttribute("fichasExternas", fichaClinicaExternaRepository.findAll());
		return "lista_fichas_externas"; // Nome do template Thymeleaf
	}

	@GetMapping("/{id}")
	public String visualizarDetalhes(@PathVariable("id") Long id, Model model) {
		// A missing id throws IllegalArgumentException instead of rendering an empty page.
		FichaClinicaExterna ficha = fichaClinicaExternaRepository.findById(id)
				.orElseThrow(() -> new IllegalArgumentException("Ficha não encontrada com ID: " + id));

		model.addAttribute("ficha", ficha);

		return "detalhes_ficha_externa"; // Nome do arquivo de template Thymeleaf
	}

	@GetMapping("/buscar")
	@ResponseBody
	public List<Map<String, String>> buscarPorProprietario(@RequestParam("tutor") String tutor) {
	    List<FichaClinicaExterna> fichas;

	    // A null or blank value, including one with only spaces, returns every record; otherwise
	    // it does a case-insensitive substring match on the owner.
	    if (tutor != null && !tutor.trim().isEmpty()) {
	        fichas = fichaClinicaExternaRepository.findByProprietarioContainingIgnoreCase(tutor);
	    } else {
	        fichas = fichaClinicaExternaRepository.findAll();
	    }

	    return fichas.stream()
	        .map(f -> {
	            Map<String, String> fichaMap = new HashMap<>();
	            // Saved rows carry an id, which is sent as a string so every map value is a
	            // String.
	            fichaMap.put("id", f.getId().toString());
	            fichaMap.put("proprietario", f.getProprietario()); // campo na entidade
	            fichaMap.put("dadosAnimal", f.getDadosAnimal());
	            fichaMap.put("codigo", f.getCodigo());
	            // An empty string replaces a missing responsible person, so the JSON never holds
	            // null for this key.
	            fichaMap.put("responsavelNome", f.getResponsavel() != null ? f.getResponsavel().getNome() : "");
	            // A new SimpleDateFormat is made for each row, since that class is not
	            // thread-safe; the format is ISO yyyy-MM-dd, unlike the internal record search.
	            fichaMap.put("data", f.getData() != null ? new SimpleDateFormat("yyyy-MM-dd").format(f.getData()) : "");
	            return fichaMap;
	        })
	        .toList();
	}

}
