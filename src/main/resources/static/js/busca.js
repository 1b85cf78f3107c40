// Busca das listas de fichas: chama <base>/buscar?tutor=... e refaz as linhas da tabela "fichas"
// com os campos pedidos, na ordem das colunas. Um campo vazio lista todas as fichas.
function buscarFichas(base, tutor, campos) {
	fetch(base + '/buscar?tutor=' + encodeURIComponent(tutor))
		.then(function (resposta) { return resposta.json(); })
		.then(function (fichas) {
			var corpo = document.getElementById('fichas');
			corpo.innerHTML = '';
			fichas.forEach(function (ficha) {
				var linha = corpo.insertRow();
				campos.forEach(function (campo) { linha.insertCell().textContent = ficha[campo]; });
				var link = document.createElement('a');
				link.href = base + '/' + ficha.id;
				link.textContent = 'Detalhes';
				linha.insertCell().appendChild(link);
			});
		});
}
